package com.jetbrains.rdserver

import com.jetbrains.ide.model.popups.RdRichAttributedText
import com.jetbrains.ide.model.uiautomation.RdRichText
import java.awt.Color

/** This text as the client draws it. */
fun String.toRichAttributedText(): RdRichAttributedText = RdRichAttributedText(this)

/** This text as the client draws it, in [foreground] when given. */
fun String.toRichText(foreground: Color? = null): RdRichText = RdRichText(this, foreground?.rgb)
