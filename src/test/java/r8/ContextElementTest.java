/*
 * Checks that an element built on AbstractCoroutineContextElement acts as a one-element coroutine
 * context. It answers only for its own key, and removing that key leaves the empty context. Fold
 * visits it once, and plus with a matching key keeps the later element.
 */
package r8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public class ContextElementTest {

    /**
     * Two separate anonymous keys. No element is ever made with OTHER, so every lookup or removal
     * with it misses.
     */
    static final CoroutineContext.Key<Tag> TAG = new CoroutineContext.Key<Tag>() { };
    static final CoroutineContext.Key<Tag> OTHER = new CoroutineContext.Key<Tag>() { };

    static final class Tag extends AbstractCoroutineContextElement {
        final String name;

        Tag(String name) {
            super(TAG);
            this.name = name;
        }
    }

    @Test
    public void keepsItsKeyAndFoldsOnce() {
        Tag tag = new Tag("io");

        assertSame(TAG, tag.getKey());
        assertSame(tag, tag.get(TAG));
        assertNull(tag.get(OTHER));
        assertSame(EmptyCoroutineContext.INSTANCE, tag.minusKey(TAG));
        assertSame(tag, tag.minusKey(OTHER));
        // Fold applies the lambda once, to the seed "start" and this element, giving "start" + "+"
        // + "io".
        assertEquals("start+io", tag.fold("start", (acc, element) -> acc + "+" + ((Tag) element).name));
    }

    @Test
    public void aLaterElementWithTheSameKeyReplacesTheEarlier() {
        // Both tags carry TAG, so the sum holds only one element under that key.
        CoroutineContext both = new Tag("first").plus(new Tag("second"));

        assertEquals("second", ((Tag) both.get(TAG)).name);
        // This empty context is the r8 one, not the imported Kotlin one; adding a context to it
        // returns that very context.
        assertSame(both, r8.EmptyCoroutineContext.INSTANCE.plus(both));
    }
}
