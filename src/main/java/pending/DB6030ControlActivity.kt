// TEMPORARY on branch issue-12 only: delete this folder (src/main/java/pending) when issues 10 and 11 are merged.
package com.rentelio.veldavel.ui.activity.control

class DB6030ControlActivity(val binding: Any? = null)
