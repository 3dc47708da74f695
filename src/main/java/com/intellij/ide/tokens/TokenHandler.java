package com.intellij.ide.tokens;

import org.jetbrains.annotations.NotNull;

public interface TokenHandler {
    /**
     * Callers must pass a non-null token.
     */
    void handleToken(@NotNull Token token);
}
