package com.solvito.android.database;

import com.solvito.util.Log;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Orders objects by a public Double field named distance, ascending. Objects whose field cannot be
 * found or read compare as equal.
 */
public class DistanceComparator implements Comparator {

	private static final String TAG = Log.generateTag("sqlitedatabase", DistanceComparator.class);
	
	@Override
	public int compare(final Object object1, final Object object2) {
		int EQUAL = 0;
		int GREATER = 1;
		int LESS = -1;
		int result = EQUAL;
		try {
			// The field is looked up on object1's class only, then read from both objects.
			Field distanceField = getDistance(object1);
			Double distance1 = (Double) distanceField.get(object1);
			Double distance2 = (Double) distanceField.get(object2); 
			
			if (!distance2.equals(distance1)) {
				if (distance1 > distance2) {
					result = GREATER;
				} else {
					result = LESS;
				}
				
			}
		
		/* NoSuchFieldException if this object does not have a public field called distance.*/
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "cannot compare, no field called distance - declaring both equal", e);
		/* IllegalAccessException if you try to access a variable that you do not have access to */
		} catch (IllegalAccessException e) {
			Log.e(TAG, "failed to access field", e);
		}
		return result;
	}
	
	private Field getDistance(final Object object) throws NoSuchFieldException {
		Class<? extends Object> clazz = object.getClass();
		return clazz.getField("distance");
	}

}
