/*
 * Lists the five phases an update can be in.
 */
package com.garmenix.project.update

enum class DesktopUpdateStatus { Idle, Checking, Downloading, ReadyToInstall, Failed }
