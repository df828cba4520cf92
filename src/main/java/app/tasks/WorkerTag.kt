/*
 * Exposes one shared tag string, built once when WorkerTag is first accessed.
 */
package app.tasks

import androidx.work.r_2

object WorkerTag {
    val TAG: String = r_2.tagWithPrefix("ConstraintTrkngWrkr")
}
