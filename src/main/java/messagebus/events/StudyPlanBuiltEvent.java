/*
 * Carries no data; StudyPlanBuiltEventHandler reacts to its arrival by resetting notification
 * alarms.
 */
package messagebus.events;

public final class StudyPlanBuiltEvent
{
}
