package app.events

import java.io.Serializable

/** Series details result of ContentRepository.getSeriesDetails: (seasons, name, overview, year, rating). */
typealias ReferralCallback = (Serializable, Serializable, Any?, Any?, Any?) -> Any?
