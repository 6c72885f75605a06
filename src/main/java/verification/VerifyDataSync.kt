package verification

import tech.solnovia.sdk.Session

/** Brings a session's data up to date and sends it before a check; the flag asks for a ping-only update. */
typealias VerifyDataSync = suspend (Session, Boolean) -> Any?
