/*
 * Loads the name/value string properties stored for one listing, keyed by oid, which
 * Entity.getExtraProperties then caches. The connection factory must be set after construction and
 * again after deserialization, because the field is transient and comes back null. Without it the
 * load logs an error and returns an empty map. Each load opens its own connection and closes it in
 * finally, so a query error still releases it and yields whatever rows were read.
 */
package com.solvito.android.database;

import com.solvito.android.kksqlite.Database;
import com.solvito.android.kksqlite.Query;
import com.solvito.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class ExtraPropertiesLoader implements Serializable {

	
	private static final long serialVersionUID = 2401174976293122510L;
	private static final String TAG = Log.generateTag("sqlitedatabase", ExtraPropertiesLoader.class);
	private transient ConnectionFactory connectionFactory;
	
	void setConnectionFactory(final ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}
	
	Map<String, String> loadExtraProperties(final long oid) {
		Map<String, String> extraProperties = new HashMap<String, String>();
		ConnectionFactory factory = connectionFactory;
		if (factory == null) {
			Log.e(TAG, "falied to have loader present - some sort of serialisation issue as connectionFactory is transient");
		} else {
			Database database = null;
			try {
				database = factory.openConnection();
				loadEntityExtrasFromDb(oid, extraProperties, database);
				
			} catch (com.solvito.android.kksqlite.Exception e) {
				Log.e(TAG, "Error opening database" , e);
			} finally {
				if (database != null) {
					factory.closeConnection(database);
				}
			}
		}
		return extraProperties;
	}
	
	
	private void loadEntityExtrasFromDb(final long oid, final Map<String, String> extraProperties, final Database database)
			throws com.solvito.android.kksqlite.Exception {
		// oid is a long, so concatenating it adds only digits and an optional minus sign to the
		// SQL.
		String sql = "SELECT property_name ,property_value FROM ListingStringProperty WHERE listing=" + oid;
		Query query = database.execQuery(sql);
		while(!query.eof()) {
			// A repeated property_name overwrites the earlier value, because the map keeps one
			// entry per key.
			extraProperties.put(query.getStringField(0), query.getStringField(1));
			query.nextRow();
		}
	}

}
