/*
 * Acts as a two-argument function whose behavior depends on mode. Mode 0 resolves a string for a
 * user id. A cached value is returned at once; otherwise the user's document is fetched from the
 * users collection. Success and failure go to separate handlers that both get the same result
 * callback and user id. Any other mode checks whether a track group is usable and records the
 * answer on the bound TrackSelectionState.
 */
package app.callbacks2

import app.trackinfo.TrackInfoHolder
import app.trackstate.TrackSelectionState
import com.google.firebase.firestore.FirebaseFirestore
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference; mode selects the target it stands for.
class UserRoleLookup(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val mode: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (Any?, Any?) -> Any? {

    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        when (mode) {
            0 -> {
                val userId = arg1 as String
                val result = arg2 as (Any?) -> Any?
                val cached = UserRoleCache.cache[userId] as String?
                if (cached != null) {
                    result.invoke(cached)
                    return Unit
                }
                // On a miss the result callback is invoked later from the task listeners, so
                // callers must not expect a synchronous answer.
                FirebaseFirestore.getInstance().collection("users").document(userId).get()
                    .addOnSuccessListener(
                        ActivitySuccessForwarder(
                            NameResolverCallback(0, result, userId),
                            19
                        )
                    )
                    .addOnFailureListener(InvokeOnFailure(1, result, userId))
                return Unit
            }
            else -> {
                val trackInfo = arg1 as TrackInfoHolder
                val groupIndex = (arg2 as Number).toInt()
                // receiver is the bound receiver passed to the constructor, so this mode needs a
                // TrackSelectionState there.
                val selected = receiver as TrackSelectionState
                // The emptiness check runs first, so getGroup is called only for a non-empty
                // index; a group that exists but is unsupported also gives false.
                val supported = !trackInfo.isEmpty(groupIndex) && trackInfo.getGroup(groupIndex).isSupported()
                selected.selected = supported
                // The same Boolean is both stored on the state and returned.
                return supported
            }
        }
    }
}
