package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashSet;

/*
* The agent's main class (RunAgent.bat starts EgMainAgent):
*   EgMainAgent <TestClass> -name value ...
* builds the named test of this package and runs one cycle of it every
* measurePeriod: computeMeasures, the *_dd methods of <TestClass>_DD once
* per descriptor reported in the cycle, then freeTest. With no test named it
* runs the BTM offload supervisor.
*/
public class EgMainAgent
{
	public static boolean isPSSignedScriptEnabled = false;
	public static int maxDockerThreads = 10;

	public static void main(String[] args) throws Exception
	{
		if(args.length == 0)
		{
			// the agent's own thread: the BTM offload server sockets, until the agent is stopped
			BTMOffloadServerSocketCreater creater = new BTMOffloadServerSocketCreater();
			creater.start();
			creater.join();
			return;
		}
		EgTest test = null;
		try
		{
			Class testClass = Class.forName("unnamed." + args[0]);
			test = (EgTest) testClass.getConstructor(String[].class).newInstance((Object) Arrays.copyOfRange(args, 1, args.length));
		}
		catch(Throwable t)
		{
			if(t instanceof java.lang.reflect.InvocationTargetException)
				t = t.getCause();
			System.err.println("Cannot build the test " + args[0] + ": " + t);
			System.exit(1);
		}
		EgTest_DD dd = null;
		try
		{
			dd = (EgTest_DD) Class.forName("unnamed." + args[0] + "_DD").getConstructor(String.class).newInstance(test.entity);
		}
		catch(ClassNotFoundException e)
		{
		}
		long previousStart = -1;
		while(true)
		{
			long start = System.currentTimeMillis();
			if(previousStart >= 0)
				test.timeSinceLastTest = Math.round((start - previousStart) / 1000.0);
			previousStart = start;
			runCycle(test, dd, start);
			long wait = start + test.measurePeriod - System.currentTimeMillis();
			if(wait > 0)
				Thread.sleep(wait);
		}
	}

	static void runCycle(EgTest test, EgTest_DD dd, long cycleStart)
	{
		try
		{
			test.descriptors.clear();
			test.computeMeasures(new Hashtable());
			if(dd != null)
			{
				ArrayList methods = new ArrayList();
				Method[] all = dd.getClass().getMethods();
				for(int i = 0; i < all.length; i++)
				{
					Class[] types = all[i].getParameterTypes();
					if(all[i].getName().endsWith("_dd") && types.length == 11 && EgTest.class.isAssignableFrom(types[10]))
						methods.add(all[i]);
				}
				methods.sort(Comparator.comparing(Method::getName));
				LinkedHashSet descriptors = new LinkedHashSet(test.descriptors);
				for(int m = 0; m < methods.size(); m++)
				{
					Method method = (Method) methods.get(m);
					for(Object descriptor : descriptors)
					{
						method.invoke(dd, method.getName(), test.entity, test.targetHost, test.reportingName, test.portNo, "",
								descriptor, test.measurementHost, String.valueOf(cycleStart), "", test);
					}
				}
			}
		}
		catch(Throwable t)
		{
			if(t instanceof java.lang.reflect.InvocationTargetException)
				t = t.getCause();
			java.io.StringWriter sw = new java.io.StringWriter();
			t.printStackTrace(new java.io.PrintWriter(sw));
			test.logToErrorFile("ERROR", test.entity, sw.toString());
		}
		test.freeTest();
	}
}
