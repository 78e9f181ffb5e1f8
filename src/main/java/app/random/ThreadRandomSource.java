package app.random;

import app.checks.Checks;

import app.randomness.AbstractRandomSource;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadRandomSource extends AbstractRandomSource {
    @Override
    public Random createRandom() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Fails fast if current() gives null for this thread.
        Checks.checkNotNull(random, "current()");
        return random;
    }
}
