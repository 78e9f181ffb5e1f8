package r8;

import a9.i_2;

import p8.n_2;
import p8.t_2;

import z8.p_2;

public abstract class f_2 {
    public static final void a(p_2 block, Object receiver, d_2 completion) {
        i_2.f(block, "<this>");
        i_2.f(completion, "completion");
        // Builds a continuation from block, receiver and completion, then calls f on it exactly
        // once.
        d_2 continuation = s8.b_2.b(s8.b_2.a(block, receiver, completion));
        n_2.a_2 companion = n_2.i;
        continuation.f(n_2.a(t_2.a));
    }
}
