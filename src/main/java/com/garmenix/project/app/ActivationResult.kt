package com.garmenix.project.app

/** Result of asking an already-running instance to bring its window forward. */
enum class ActivationResult {
    /** The running instance acknowledged the activation request. */
    ACTIVATED,

    /**
     * An instance holds the lock but never published a usable port or acknowledged
     * activation before the wait ran out.
     */
    NOT_RESPONDING,
}
