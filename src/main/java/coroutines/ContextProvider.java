/*
 * Supplies a Kotlin CoroutineContext to code holding an implementation.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface ContextProvider {
    CoroutineContext getContext();
}
