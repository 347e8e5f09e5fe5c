/*
 * Private constants for the log tag, the profile-picture storage bucket and the users table,
 * visible only within this file.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

private const val TAG = "UserNetworkDataSourceImpl"
private const val BUCKET_NAME = "profile-pictures"
private const val TABLE = "users"
