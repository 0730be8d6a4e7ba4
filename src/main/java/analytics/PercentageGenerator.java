package analytics;

public final class PercentageGenerator
{
    private PercentageGenerator()
    {
    }

    /**
     * Whole percent, rounded down so that "100%" means all completed; "0%" when total is 0.
     */
    public static String calculate(int numberCompleted, int total)
    {
        return (total == 0 ? 0 : numberCompleted * 100 / total) + "%";
    }
}
