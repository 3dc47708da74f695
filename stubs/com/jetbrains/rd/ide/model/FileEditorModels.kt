// Stand-in for the rd protocol's generated file-editor models: an editor's id, its model, and the composite of a
// file's editors with the request to open it with focus.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property

data class RdFileEditorId(val id: Long)

open class FileEditorModel(val name: String)

data class FileEditorIdAndModel(val id: RdFileEditorId, val model: FileEditorModel)

data class OpenWithFocusRequest(val fileEditorId: RdFileEditorId?, val requestFocus: Boolean)

class FileEditorCompositeModel(val editors: List<FileEditorIdAndModel>) {
  val openWithFocus: Property<OpenWithFocusRequest?> = Property(null)
}
