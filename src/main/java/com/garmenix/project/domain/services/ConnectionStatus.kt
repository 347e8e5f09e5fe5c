package com.garmenix.project.domain.services

/** Backend connectivity state, separated so the UI can show a different message for each. */
enum class ConnectionStatus {
    /** Reached the backend — online. */
    ONLINE,
    /** No internet connection at all. */
    NO_NETWORK,
    /** Device shows a connection but the backend couldn't be reached. */
    SERVER_UNREACHABLE,
}
