/*
 * Checks that PercentageGenerator.calculate gives whole percents, dropping fractions (2 of 3 is
 * 66%), and 0% when both counts are zero.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PercentageGeneratorTest
{
    @Test
    public void givesWholePercentRoundedDownAndZeroWithNoSessions()
    {
        assertEquals("0%", PercentageGenerator.calculate(0, 0));
        assertEquals("66%", PercentageGenerator.calculate(2, 3));
        assertEquals("100%", PercentageGenerator.calculate(4, 4));
    }
}
