/*
 * Builds memory measures for a MongoDB server from the data table the base class fills in
 * collectMetrics. On the first run that returns a version, it parses that version and the storage
 * engine once. That decides whether committed memory is the mapped size or, for wiredTiger on 3.0
 * or later, the virtual size. Each run then reads the mem and extra_info lists, scales sizes and
 * derives the resident and available percentages. It also turns the cumulative page-fault count
 * into a per-run delta using prevPageFaults. Throughout, -5 marks a value that could not be
 * obtained.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Measure Class
 *
 */
public class MongoMemoryTest extends MongoDbBaseTest {

	/**
	 * Page-fault count from the previous run. It starts at -5, so the first delta reported is -5.
	 */
	double prevPageFaults = -5;
	private boolean isFirstTime = true;
	private String engineType = "";
	/**
	 * Stays true for any engine other than wiredTiger, or for versions below 3.0.
	 */
	private boolean isMMAPEngineType = true;
	private double versionNumber = 1.0;
	
	public MongoMemoryTest(String[] argv) {
		super(argv);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	@Override
	public void computeMeasures(Hashtable argv0) {
		try {
			// Need to call this method to fill the data table
			collectMetrics();

			Hashtable resultHash = getData();
			if (resultHash == null || resultHash.size() == 0) {
				return;
			}
			if(isFirstTime)
			{
				// Without a version key, detection is retried next run and nothing is reported
				// this run.
				if(!resultHash.containsKey("version"))
				{
					isFirstTime = true;
					return;
				}
				String version = "";
				version = (String) resultHash.get("version");
				engineType = (String) resultHash.get("storageEngine");
				if((null != version) && (version.length() > 0))
				{
					// Keeps the text before the last dot, so "3.4.2" becomes 3.4. A version with
					// no dot throws here, outside the inner try, and ends the run in the outer
					// catch.
					String versionNum = version.substring(0,version.lastIndexOf("."));
					try
					{
						versionNumber = Double.parseDouble(versionNum);
					}
					catch(Exception ee)
					{
						// An unparsable version also leaves detection for the next run, with
						// nothing reported.
						isFirstTime = true;
						return;
					}
				}
				isFirstTime = false;
				if((versionNumber >= 3.0) && engineType.equalsIgnoreCase("wiredTiger"))	//Wired Tiger
				{
					isMMAPEngineType = false;
				}
			}
			ArrayList memoryList = (ArrayList) resultHash.get("mem");
			ArrayList  heapUsageList = (ArrayList) resultHash.get("extra_info");
			System.out.println(entity + " memoryList :" + memoryList);
			System.out.println(entity + " heapUsageList :" + heapUsageList);

			double resident = -5;
			double virtual = -5;
			double mapped = -5;
			double percentRes = -5;
			double percentVir = -5;
			double heapUsage = -5;
			double pageFaults = -5;
			double totalReservedBytes = -5;
			double totalCommittedBytes = 0; 
			double totalavailableReservedmemory = 0;
			double residentBytes = 0;
			
			if((null != memoryList) && (memoryList.size() > 0))
			{
				// Resident is at index 1 and virtual at index 2. Mapped and reserved, at indexes 4
				// and 5, are read only when the list has exactly six entries.
				resident = getDoubleValue((String) memoryList.get(1));
				virtual = getDoubleValue((String) memoryList.get(2));
				if(memoryList.size() == 6)
				{
					mapped = getDoubleValue((String) memoryList.get(4));
					totalReservedBytes = getDoubleValue((String) memoryList.get(5));
				}
				
				// Dividing only positive values keeps the -5 markers intact; 2048 becomes 2.0.
				if(resident > 0)
					resident = resident/1024.0;
				if(virtual > 0)
					virtual = virtual/1024.0;
				if(mapped >0)
					mapped = mapped/1024.0;
				if(totalReservedBytes>0)
					totalReservedBytes = totalReservedBytes/1024.0;
				
				if(isMMAPEngineType)
				{
				    totalCommittedBytes = mapped;
				    residentBytes = resident;
				}
				else
				{
					totalCommittedBytes = virtual;
					residentBytes = resident;
					// Reserved size is reported as -5 when the engine is not MMAP.
					totalReservedBytes = -5;
				}
				
				// Without a committed size (mapped missing or 0) the percentages stay -5.
				if(totalCommittedBytes > 0)
				{
					// Example: resident 2.0 and committed 8.0 give percentRes 25, available 6.0
					// and percentVir 75.
					percentRes = (residentBytes/totalCommittedBytes)*100;
					totalavailableReservedmemory = totalCommittedBytes-residentBytes;
					percentVir = (totalavailableReservedmemory/totalCommittedBytes)*100;
				}
			}
			if((null != heapUsageList) && (heapUsageList.size() > 0))
			{
				
				// With three entries, heap usage is at index 1 and page faults at index 2;
				// otherwise page faults are at index 1.
				if(heapUsageList.size() == 3)
				{
					heapUsage = getDoubleValue((String) heapUsageList.get(1));
					pageFaults = getDoubleValue((String) heapUsageList.get(2));
				}
				else
				{
					pageFaults = getDoubleValue((String) heapUsageList.get(1));
				}
			}
			
			double newPageFaults = -5;
			// Example: previous count 100 and current count 130 give a delta of 30.
			if(this.prevPageFaults >= 0 && pageFaults >= 0) {
				newPageFaults = pageFaults - this.prevPageFaults;
			}
			if(heapUsage > 0) {
				// 1024*1024*1024 is 1073741824, which still fits in an int.
				heapUsage = heapUsage/(1024*1024*1024);
			}
			
			// addNewMeasure receives the values in this order, so reordering shifts every measure.
			ArrayList<Double> measureList = new ArrayList();
						
			measureList.add(new Double(totalCommittedBytes));
			measureList.add(new Double(totalavailableReservedmemory));
			measureList.add(new Double(residentBytes));
			measureList.add(new Double(percentRes));
			measureList.add(new Double(totalReservedBytes));
			measureList.add(new Double(heapUsage));
			measureList.add(new Double(newPageFaults));			
			measureList.add(new Double(percentVir));
			System.out.println("MongoMemoryTest ReportingName:::"+reportingName+"  measureList-----"+measureList);
			addNewMeasure(measureList);
			// Stored even when it is -5, so after a failed reading the next run's delta is also
			// -5.
			this.prevPageFaults = pageFaults;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns -5 for null or non-numeric text, since both throw inside the try.
	 */
	private double getDoubleValue(String value) {
		double val = -5;
		try{
			val = Double.parseDouble(value);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		return val;
	} 
	
	/**
	 * Runs one collection, passing the command-line arguments as test parameters.
	 */
	public static void main(String[] args) {
		MongoMemoryTest t = new MongoMemoryTest(args);
		t.computeMeasures(new Hashtable());
	}
}
