/*
 * Keeps a screen's UI state in a StateFlow that is seeded lazily from initState, lets subclasses
 * change it through updateState, and sends user input to onAction.
 */
package com.garmenix.project.ui.utils

import cafe.adriel.voyager.core.model.ScreenModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class BaseScreenModel <STATE: UiState,ACTION: UiAction, EVENT: UiEvent> : ScreenModel {

    private val initialState: STATE by lazy { initState() }

    val mutableState: MutableStateFlow<STATE> by lazy { MutableStateFlow(initialState) }
    /**
     * Reading mutableState here forces both lazy values, so initState runs while the base class is
     * still being built and must not read subclass fields.
     */
    val state: StateFlow<STATE> = mutableState.asStateFlow()

    fun updateState(transform: STATE.(STATE) -> STATE) {
        // update retries the transform if the state changes at the same time, so the transform
        // should have no side effects.
        mutableState.update { currentState ->
            currentState.transform(currentState)
        }
    }

    protected abstract fun initState(): STATE

    abstract fun onAction(action: ACTION)

    override fun onDispose() {
        super.onDispose()
    }
}
