package kotlin.w;

import kotlin.random.Random;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class m {

    public static int b(int first, int second) {
        return RangesKt.coerceAtLeast(first, second);
    }

    public static int c(int first, int second) {
        return RangesKt.coerceAtMost(first, second);
    }

    public static int d(int first, int second, int third) {
        return RangesKt.coerceIn(first, second, third);
    }

    public static IntProgression e(int first, int second) {
        return RangesKt.downTo(first, second);
    }

    public static int f(IntRange range, Random random) {
        return RangesKt.random(range, random);
    }

    public static IntProgression g(IntProgression progression, int value) {
        return RangesKt.step(progression, value);
    }

    public static IntRange h(int first, int second) {
        return RangesKt.until(first, second);
    }
}
