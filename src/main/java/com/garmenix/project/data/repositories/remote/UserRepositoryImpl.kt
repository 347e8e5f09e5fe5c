package com.garmenix.project.data.repositories.remote

/**
 * Tag string matching this file's repository class name.
 */
private val tag = "UserRepositoryImpl"
