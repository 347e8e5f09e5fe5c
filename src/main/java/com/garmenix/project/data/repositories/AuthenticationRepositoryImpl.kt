package com.garmenix.project.data.repositories

/**
 * Tag string for log output from this file.
 */
private const val TAG = "AuthenticationRepositoryImpl"
