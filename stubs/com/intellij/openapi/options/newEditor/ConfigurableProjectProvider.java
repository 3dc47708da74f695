// Stand-in for the host platform's settings pages of a project.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.project.Project;

public interface ConfigurableProjectProvider {
  Project getProject();
}
