package com.jetbrains.rdserver

import com.jetbrains.ide.model.popups.RdRichAttributedText

/** This text as the client draws it. */
fun String.toRichAttributedText(): RdRichAttributedText = RdRichAttributedText(this)
