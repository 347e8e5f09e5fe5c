/*
 * Lists the statuses a customer summary can carry, including a NONE value.
 */
package com.garmenix.project.domain.models.supabase

enum class CustomerStatus { REGULAR, NEW, LAPSED, NONE }
