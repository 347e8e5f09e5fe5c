package com.garmenix.project.data.sync.models

/** Thrown when the signed-in session ends while a sync is running. */
class SessionEndedDuringSync : Exception("signed-in session ended during sync")
