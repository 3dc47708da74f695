package com.intellij.ide.tokens;

import com.intellij.ui.components.JBTextField;
import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Listener that, on Enter only, calls a method found at runtime on an object read from one of this
 * listener's fields.
 */
class EnterKeyListener extends KeyAdapter {

    final JBTextField tokenField;
    final TokenDialog owner;

    EnterKeyListener(TokenDialog owner, JBTextField tokenField) {
        this.owner = owner;
        this.tokenField = tokenField;
    }

    @Override
    public void keyPressed(final KeyEvent event) {
        try {
            long key = 9565175204499L;
            // argumentKey is derived from key and is used only for packing arguments, so changing
            // key changes both lookups and packing.
            long argumentKey = key ^ 0x65794197da84L;
            // All other keys return without any reflective work.
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                // Fields and target method are resolved through keyed reflection lookups.
                Object target = ReflectionHelper.field(-3574689046209678233L, key).get(this);
                Object[] arguments = ReflectionHelper.packArguments(ReflectionHelper.field(-3574645327997243470L, key).get(this), argumentKey);
                Method method = ReflectionHelper.method(-3960873802209834147L, key);
                try {
                    method.invoke(target, arguments);
                } catch (InvocationTargetException e) {
                    // Unwraps the invoked method's own exception so callers see it rather than the
                    // reflection wrapper.
                    throw e.getTargetException();
                }
            }
        } catch (Throwable thrown) {
            // Checked reflection failures propagate unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
