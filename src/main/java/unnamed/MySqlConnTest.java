/*
 * Reports MySQL connection activity from status counters fetched through getMySqlStatusMeasures,
 * comparing each call with the counters kept from the call before. Five values are emitted in
 * order: new connections per unit of timeSinceLastTest, current connections, and the increases in
 * aborted clients, aborted connects and max used connections. The first call, and the first after
 * a failed fetch, reports -5 for every value except current connections; a failed fetch reports -1
 * for all five.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

public class MySqlConnTest extends EGMySqlStatTest {

	private String st_db = null;
	private String st_userName = null;
	private String st_password = null;
	
	/**
	 * Counters from the previous call; -1.0 in all four means there is no baseline yet.
	 */
	private double d_pConnections = -1.0;
	private double d_pAborted_clients = -1.0;
	private double d_pAborted_connects = -1.0;
	private double d_pMax_used_connections = -1.0;


	public MySqlConnTest(String[] args) {
		super(args);
		setMeasureCount(5);
		st_db = getValueForParam("db");
		st_userName = getValueForParam("userName");
		st_password = getValueForParam("password");
		
	}

	public void computeMeasures(Hashtable keyHash) {
		ArrayList aL_pConn = null;

		aL_pConn = getMySqlStatusMeasures(targetHost, portNo, st_db, st_userName, st_password, "connTest", measurePeriod);

		ArrayList aL_measures = new ArrayList();

		/* Check if unable to get any measures  */
		if (aL_pConn == null) {
			// Clearing the baseline makes the next successful call report start-up values instead
			// of a difference across the gap.
			d_pConnections = -1.0;
			d_pAborted_clients = -1.0;
			d_pAborted_connects = -1.0;
			d_pMax_used_connections = -1.0;
			for(int i = 0; i < 5; i++){
				aL_measures.add(new Double(-1.0));
			}
			addNewMeasure(aL_measures);
			return;
		}

		// The fetched list is read by position 0 to 4 in the order of the variables below.
		double d_connections = ((Double) aL_pConn.get(0)).doubleValue();
		double d_connectionsCurrent = ((Double) aL_pConn.get(1)).doubleValue();
		double d_aborted_clients = ((Double) aL_pConn.get(2)).doubleValue();
		double d_aborted_connects = ((Double) aL_pConn.get(3)).doubleValue();
		double d_max_used_connections = ((Double) aL_pConn.get(4)).doubleValue();
		

		/* Check if starting measures */
		if (d_pConnections == -1.0 && d_pAborted_clients == -1.0 && d_pAborted_connects == -1.0 && d_pMax_used_connections==-1.0) {
			aL_measures.add( new Double(-5) );
			aL_measures.add( new Double(d_connectionsCurrent) );

			for (int i = 0; i < 3; i++) {
				aL_measures.add(new Double(-5));
			}

			d_pConnections = d_connections;
			d_pAborted_clients = d_aborted_clients;
			d_pAborted_connects = d_aborted_connects;
			d_pMax_used_connections=d_max_used_connections;
		}
		else {
			double d_dTime = -1.0;
			// With 100 connections before, 160 now and timeSinceLastTest 60, the rate is 1.0; a
			// non-positive interval or a decrease yields -1.
			if (timeSinceLastTest > 0) {
				d_dTime = (d_connections - d_pConnections)/(double)timeSinceLastTest;
			}
		
			if (d_dTime >= 0.0) 
				aL_measures.add( new Double(d_dTime) );
			else 
				aL_measures.add( new Double(-1) );
			aL_measures.add( new Double(d_connectionsCurrent) );
			
			// The other three values are plain differences, not rates; a negative difference, as
			// after a counter reset, is reported as -1.
			d_dTime = (d_aborted_clients - d_pAborted_clients);
			if (d_dTime >= 0.0) 
				aL_measures.add( new Double(d_dTime) );
			else 
				aL_measures.add( new Double(-1) );
			
			
			d_dTime = (d_aborted_connects - d_pAborted_connects);
			if (d_dTime >= 0.0) 
				aL_measures.add( new Double(d_dTime) );
			else 
				aL_measures.add( new Double(-1) );
			
			d_dTime = (d_max_used_connections - d_pMax_used_connections);
			if (d_dTime >= 0.0) 
				aL_measures.add( new Double(d_dTime) );
			else 
				aL_measures.add( new Double(-1) );
			
			d_pConnections = d_connections;
			d_pAborted_clients = d_aborted_clients;
			d_pAborted_connects = d_aborted_connects;
			d_pMax_used_connections=d_max_used_connections;
		}

		addNewMeasure(aL_measures);
		aL_measures = null;
		aL_pConn = null;

	}
}
