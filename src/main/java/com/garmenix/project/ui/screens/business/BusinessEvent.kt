/*
 * Groups business screen events under the shared UiEvent marker type.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.ui.utils.UiEvent

interface BusinessEvent : UiEvent
