package billing;

/**
 * A stand-in for the SMS billing service the purchase screen pays through. It is not a billing
 * service: it sends nothing and charges nothing, and it answers every payment unpaid unless a
 * test's own call to answerPaidForTest has set it to answer paid.
 */
public final class SmsBilling {
    private static boolean paid;

    private SmsBilling() {
    }

    /** Asks for the payment of an offer (0..6) and returns true when it was paid. */
    public static boolean pay(int offer) {
        return paid;
    }

    /** For tests only: sets the answer pay gives from now on. */
    public static void answerPaidForTest(boolean answer) {
        paid = answer;
    }
}
