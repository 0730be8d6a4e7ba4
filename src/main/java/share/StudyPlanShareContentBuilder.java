/*
 * Produces the study plan as one string of share content, built on each call.
 */
package share;

public interface StudyPlanShareContentBuilder
{
    String build();
}
