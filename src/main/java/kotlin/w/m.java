package kotlin.w;

import kotlin.random.Random;

public final class m extends o {

    public static int b(int first, int second) {
        return o.b(first, second);
    }

    public static int c(int first, int second) {
        return o.c(first, second);
    }

    public static int d(int first, int second, int third) {
        return o.d(first, second, third);
    }

    public static g e(int first, int second) {
        return o.e(first, second);
    }

    public static int f(i range, Random random) {
        return o.f(range, random);
    }

    public static g g(g progression, int value) {
        return o.g(progression, value);
    }

    public static i h(int first, int second) {
        return o.h(first, second);
    }
}
