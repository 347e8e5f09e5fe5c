package com.garmenix.project.sources.remote.clients.supabase.api.services

/**
 * Top-level public constant, so visible package-wide, not only here.
 */
const val TAG = "AuthClientImpl"
