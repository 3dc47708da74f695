// Stand-in for the host platform's HTML fragments: escaped text, elements with children, and a builder of them.
package com.intellij.openapi.util.text

abstract class HtmlChunk {
  abstract fun appendTo(builder: StringBuilder)

  override fun toString(): String = StringBuilder().also { appendTo(it) }.toString()

  private class Text(val text: String) : HtmlChunk() {
    override fun appendTo(builder: StringBuilder) {
      text.forEach { c ->
        builder.append(when (c) { '<' -> "&lt;"; '>' -> "&gt;"; '&' -> "&amp;"; '\n' -> "<br/>"; else -> c.toString() })
      }
    }
  }

  class Element(val tag: String, val children: List<HtmlChunk>) : HtmlChunk() {
    fun children(chunks: List<HtmlChunk>): Element = Element(tag, children + chunks)

    override fun appendTo(builder: StringBuilder) {
      if (children.isEmpty()) builder.append("<$tag/>")
      else {
        builder.append("<$tag>")
        children.forEach { it.appendTo(builder) }
        builder.append("</$tag>")
      }
    }
  }

  companion object {
    @JvmStatic
    fun text(text: String): HtmlChunk = Text(text)

    @JvmStatic
    fun html(): Element = Element("html", emptyList())

    @JvmStatic
    fun br(): Element = Element("br", emptyList())
  }
}

class HtmlBuilder {
  private val chunks = ArrayList<HtmlChunk>()

  fun append(text: String): HtmlBuilder = append(HtmlChunk.text(text))

  fun append(chunk: HtmlChunk): HtmlBuilder = apply { chunks.add(chunk) }

  fun br(): HtmlBuilder = append(HtmlChunk.br())

  fun wrapWith(element: HtmlChunk.Element): HtmlChunk.Element = element.children(chunks)

  override fun toString(): String = chunks.joinToString("")
}
