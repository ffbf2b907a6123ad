/*
 * Builds per-GPU measure rows for a Nutanix AHV host from three sources: rows from an nvidia
 * command gathered by GPUTestHelper with the SSH port and console credentials, host GPU data in
 * the inherited ht_hashgpuHostData, and GPU-to-VM lists from NutanixVmInfo. computeMeasures first
 * calls collectMeasures, which must set isConnected and ht_hashgpuHostData before anything else
 * runs. Each command row is aligned to 27 slots, with the VM count in slot 25 and the mode in slot
 * 26. Host GPUs that the command did not report get placeholder rows, and shared-mode rows are
 * merged into ":Summary" rows by addSummaryDescriptor. The VM lists of passthrough GPUs, and their
 * Tesla subset, are published in EgInstallInfo tables keyed by reportingName, and freeTest clears
 * the per-host state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NutAhvGPUTest extends NutanixAcropolisBase{

	/**
	 * Rebuilt on every computeMeasures run from the inherited acrInfo and used only to get the
	 * table of GPU group name to VM list.
	 */
	NutanixVmInfo vmInfo		= null;
	private boolean isCollectData = false;
	/**
	 * Defaults to 22 and is replaced only when the ssh_port parameter parses as an integer.
	 */
	public int sshPort = 22;
	private String strUser= "";
	private String strPass= "";
	/**
	 * Summary key ("first token:Summary") mapped to the element-wise merged measure list, rebuilt
	 * on every addSummaryDescriptor call.
	 */
	private Hashtable summaryDescrHash = new Hashtable();
	/**
	 * GPU group name mapped to its measure list, holding only rows whose Type mapped to shared
	 * mode (grid 1); it is the input to addSummaryDescriptor.
	 */
	private Hashtable summaryHash = new Hashtable();
	/**
	 * Summary key mapped to how many rows were merged into it, stored as a Double and later used
	 * as the divisor for averaged slots.
	 */
	private Hashtable countHash = new Hashtable();
	/**
	 * When true, intermediate tables and measure lists are printed to standard output.
	 */
	private boolean isDebug = false;
	
	/**
	 * GPU group name mapped to a table holding the "Type" string and/or the "Vms" list; a group is
	 * stored only when at least one of them was found.
	 */
	public Hashtable ht_gpuVm = new Hashtable();
	
	public NutAhvGPUTest(String args[]){
		super(args);
		this.strUser = this.getValueForParam("console_user");
		this.strPass = this.getValueForParam("console_password");
		String strSshPort = this.getValueForParam("ssh_port");
		// A missing or empty ssh_port keeps 22, and a value that fails to parse also falls back to
		// 22.
		if(strSshPort!=null && strSshPort.length()>0) {
			try{
				this.sshPort = Integer.parseInt(strSshPort);
			} catch(Exception e) {
				this.sshPort = 22;
			}
		}
	}
	
	@Override
	public void freeTest(){
		// Drops this host's entry from the static GPUTestHelper.computeProcess_DD table and
		// replaces the per-run tables with empty ones.
		if(GPUTestHelper.computeProcess_DD!=null && GPUTestHelper.computeProcess_DD.containsKey(this.reportingName)){
			GPUTestHelper.computeProcess_DD.remove(this.reportingName);
		}
		this.ht_gpuVm = new Hashtable();
		this.summaryHash = new Hashtable();
		this.summaryDescrHash = new Hashtable();
		this.countHash = new Hashtable();
	}
	
	@Override
	public void computeMeasures (Hashtable params) {
		try {
			
			//getData for host
			this.collectMeasures();
			// isConnected is inherited and is set by collectMeasures, so the order of these two
			// steps matters.
			if(!isConnected) {
				com.eg.EgInstallInfo.hypervisorsWithGPUEnabled.remove(this.reportingName);
				System.err.println(new Date()+":"+this.reportingName+" : NutAhvGPUTest : Connection with nutanix fails hence returning");
				return;
			}
			this.ht_gpuVm = new Hashtable();
			this.summaryHash = new Hashtable();
			this.countHash = new Hashtable();
			// With no host GPU data, the published VM lists and the GPU flag for this host are
			// removed, but processing goes on, so nvidia output alone can set the flag again
			// below.
			if(this.ht_hashgpuHostData==null || this.ht_hashgpuHostData.size()==0) {
				com.eg.EgInstallInfo.vmsGPUWithTesla.remove(this.reportingName);
				com.eg.EgInstallInfo.vmsWithPassThroughGPU.remove(this.reportingName);
				System.err.println(new Date()+":"+this.reportingName+" : NutAhvGPUTest : No GPU for this host so return. ");
				com.eg.EgInstallInfo.hypervisorsWithGPUEnabled.remove(this.reportingName);
			}
			vmInfo = new NutanixVmInfo(this.acrInfo);
			Hashtable ht_gpu = null;
			if(vmInfo!=null) {
				vmInfo.updateNutanixVmInfo(false);
				ht_gpu = vmInfo.getGPUForAHVHost();
			}
			if(this.isDebug) {
				System.out.println(new Date()+":"+this.reportingName+" : NutAhvGPUTest ht_gpu : "+ht_gpu);
				System.out.println(new Date()+":"+this.reportingName+" : NutAhvGPUTest ht_hashgpuHostData : "+this.ht_hashgpuHostData);
			}
			
			ArrayList teslaVmList = new ArrayList();
			ArrayList passthroughVmList = new ArrayList();
			GPUTestHelper helper = new GPUTestHelper(this.meAgentless, this.targetHost, this.sshPort, this.strUser, this.strPass, this.reportingName);
			Hashtable tableHash = helper.getMeasuresFromNvidiaCommand();
			if(this.isDebug) {
				System.out.println(this.reportingName+"["+this.entity+"]"+" nvidia command output from helper tableHash ->"+tableHash);
			}
			// When the command yields nothing, host GPU data alone keeps the host flagged and
			// carries on to the leftover loop further down; with both sources empty the method
			// returns early.
			if(tableHash==null || tableHash.size()==0) {
				if(this.ht_hashgpuHostData!=null && this.ht_hashgpuHostData.size()>0) {
					//continue with sensor actual data
					com.eg.EgInstallInfo.hypervisorsWithGPUEnabled.put(this.reportingName, new Boolean(true));
				} else {
					System.out.println(this.reportingName+"["+this.entity+"]"+" nvidia command output is empty");
					com.eg.EgInstallInfo.hypervisorsWithGPUEnabled.remove(this.reportingName);
					return;
				}
			}
			
			if(tableHash!=null && tableHash.size()>0) {
				com.eg.EgInstallInfo.hypervisorsWithGPUEnabled.put(this.reportingName, new Boolean(true));
				Enumeration keys = tableHash.keys();
				while(keys.hasMoreElements()) {
					String groupname = (String)keys.nextElement();
					if(groupname==null || groupname.trim().length()==0) {continue;}
					groupname = groupname.trim();
					Hashtable ht_gpu_vm = new Hashtable();
					ArrayList alist = (ArrayList)tableHash.get(groupname);
					// Rows with fewer than 25 values are skipped. When measureCount is below 27, a
					// row is passed on unchanged, without VM count, mode or summary handling.
					if(alist!=null && alist.size() >= 25) {
						if(this.measureCount < 27) { 
							if(isDebug) {
								System.out.println(this.reportingName+"["+this.entity+"] info :"+groupname+" and the measure 1  list ->"+alist);
							}
							addNewMeasure(groupname,alist);
							continue;
						}
						ArrayList measureList = new ArrayList();
						double grid = -5.0d;
						int n = alist.size();
						// Copies the first 27 values and pads with -5; for example, a 25-value row
						// gets -5 in slots 25 and 26 before those slots are overwritten.
						for(int i=0; i<27; i++) {
							if(i<n) {
								measureList.add(alist.get(i));
							} else {
								measureList.add(new Double(-5));
							}
						}
						if(measureList!=null && (measureList.size()==27 || this.measureCount >=27)) {
							// Exact group-name match against the host data; the fuzzy match in the
							// next branch is used only when this fails.
							if(this.ht_hashgpuHostData!=null && this.ht_hashgpuHostData.containsKey(groupname)) {
								Hashtable ht_host = (Hashtable) this.ht_hashgpuHostData.get(groupname);
								if(ht_host!=null) {
									double nVMs = -5;
									double mode = -5;
									if(ht_host.containsKey("Type")) {
										String str_mode = (String) ht_host.get("Type");
										if(str_mode!=null) {
											ht_gpu_vm.put("Type", str_mode);
											// The Type string is compared without regard to case:
											// shared, vGPU or virtual give 1; passthrough or
											// direct give 0; any other string gives 2.
											if(str_mode.equalsIgnoreCase("shared") || str_mode.equalsIgnoreCase("vGPU") || str_mode.equalsIgnoreCase("virtual")) {
												mode = 1;
												grid = 1;
											} else if(str_mode.equalsIgnoreCase("passthrough") || str_mode.equalsIgnoreCase("direct")) {
												mode = 0;
												grid = 0;
											} else {
												mode = 2;
												grid = 2;
											}
										}
									}
									if(ht_gpu!=null && ht_gpu.containsKey(groupname)) {
										ArrayList alVMs = (ArrayList)ht_gpu.get(groupname);
										if(alVMs!=null) {
											ht_gpu_vm.put("Vms", alVMs);
											nVMs = alVMs.size();
											// Only VMs on passthrough-mode GPUs are collected, and
											// the Tesla list takes those whose group name contains
											// "tesla" in any case.
											if(mode==0) {
												passthroughVmList.addAll(alVMs);
												if(groupname.toLowerCase().indexOf("tesla")>-1) {
													teslaVmList.addAll(alVMs);
												}
											}
										}
									}
									if(groupname!=null && ht_gpu_vm!=null && ht_gpu_vm.size()>0) {
										this.ht_gpuVm.put(groupname, ht_gpu_vm);
									}
									// Slot 25 gets the VM count and slot 26 the mode; each stays
									// -5 when its source was not found.
									measureList.set(25, new Double(nVMs));
									measureList.set(26, new Double(mode));
								}
								// The matched host entry is removed so the leftover loop further
								// down does not emit a second row for the same GPU.
								this.ht_hashgpuHostData.remove(groupname);
							} else if(this.ht_hashgpuHostData!=null) {
								Enumeration enu = this.ht_hashgpuHostData.keys();
								boolean check = false;
								while(enu.hasMoreElements()) {
									String key = (String)enu.nextElement();
									if(key!=null && key.indexOf("]:")>0) {
										String str_group = key.substring(0, key.indexOf("]:")+1);
										String str_name	 = key.substring(key.indexOf("]:")+2);
										if(groupname.startsWith(str_group) && groupname.endsWith(str_name)) {
											Hashtable ht_host = (Hashtable) this.ht_hashgpuHostData.get(key);
											if(ht_host!=null) {
												double nVMs = -5;
												double mode = -5;
												if(ht_host.containsKey("Type")) {
													String str_mode = (String) ht_host.get("Type");
													if(str_mode!=null) {
														ht_gpu_vm.put("Type", str_mode);
														if(str_mode.equalsIgnoreCase("shared") || str_mode.equalsIgnoreCase("vGPU") || str_mode.equalsIgnoreCase("virtual")) {
															mode = 1;
															grid = 1;
														} else if(str_mode.equalsIgnoreCase("passthrough") || str_mode.equalsIgnoreCase("direct")) {
															mode = 0;
															grid = 0;
														} else {
															mode = 2;
															grid = 2;
														}
													}
												}
												if(ht_gpu!=null && ht_gpu.containsKey(groupname)) {
													ArrayList alVMs = (ArrayList)ht_gpu.get(groupname);
													if(alVMs!=null) {
														nVMs = alVMs.size();
														ht_gpu_vm.put("Vms", alVMs);
														if(mode==0) {
															passthroughVmList.addAll(alVMs);
															if(groupname.toLowerCase().indexOf("tesla")>-1) {
																teslaVmList.addAll(alVMs);
															}
														}
													}
												}
												if(this.isDebug) {
													System.out.println(this.reportingName+" ["+this.entity+"] 11 info :"+groupname+" vms ->"+nVMs+"\tmode ="+mode);
													System.out.println(this.reportingName+" ["+this.entity+"] 11 vmsWithPassThroughGPU =>"+com.eg.EgInstallInfo.vmsWithPassThroughGPU);
												}
												
												if(groupname!=null && ht_gpu_vm!=null && ht_gpu_vm.size()>0) {
													this.ht_gpuVm.put(groupname, ht_gpu_vm);
												}
												measureList.set(25, new Double(nVMs));
												measureList.set(26, new Double(mode));
											}
											this.ht_hashgpuHostData.remove(key);
											check = true;
											// The scan stops at the first matching key, right
											// after that key's entry was removed.
											break;
										}
									}
								}
								// grid is still -5 here because no Type was read, so both slots
								// get -5.
								if(!check) {
									measureList.set(25, new Double(grid));
									measureList.set(26, new Double(grid));
								}
							} else {
								measureList.set(25, new Double(grid));
								measureList.set(26, new Double(grid));
							}
							// Slots past 27 are appended from the raw row, shifted by two because
							// slots 25 and 26 were overwritten: raw 25 and 26 go to 27 and 28, raw
							// 27 and 28 go to 29 and 30, and raw 29 goes to 31. Missing raw values
							// become -5.
							if(this.measureCount > 27) {
								if(alist.size()>=27) {
									measureList.add(alist.get(25));
									measureList.add(alist.get(26));
								} else {
									measureList.add(new Double(-5));
									measureList.add(new Double(-5));
								}
							}
							if(this.measureCount > 29) {
								if(alist.size()>=29) {
									measureList.add(alist.get(27));
									measureList.add(alist.get(28));
								} else {
									measureList.add(new Double(-5));
									measureList.add(new Double(-5));
								}
							}
							if(this.measureCount >= 32) {
								if(alist.size()>=30) {
									measureList.add(alist.get(29));
								} else {
									measureList.add(new Double(-5));
								}
							}
							if(this.isDebug) {
								System.out.println(this.reportingName+" ["+this.entity+"] info :"+groupname+" and the measure 22 list ->"+measureList);
							}
							// Only shared-mode rows are kept for the summary, so passthrough and
							// unknown-type GPUs never appear in it.
							if(grid==1) {
								this.summaryHash.put(groupname, measureList);
							}
							addNewMeasure(groupname,measureList);
						}
					}
				}
			}
			//Now add the other gpu hosts hashtable
			if(this.measureCount >= 27 && this.ht_hashgpuHostData!=null && this.ht_hashgpuHostData.size()>0) {
				Enumeration enu = this.ht_hashgpuHostData.keys();
				while(enu.hasMoreElements()) {
					ArrayList measureList = new ArrayList();
					String key = (String)enu.nextElement();
					if(key==null) {continue;}
					//fill -5's for existing measures
					double grid = -5;
					double mode = -5;
					// The guard measureCount >= 27 ensures that slots 25 and 26 exist for the set
					// calls below.
					for(int i=0; i<this.measureCount; i++) {
						measureList.add(new Double(-5));
					}
					Hashtable ht_host = (Hashtable) this.ht_hashgpuHostData.get(key);
					double nVMs = -5;
					if(ht_host!=null) {
						Hashtable ht_gpu_vm = new Hashtable();
						if(ht_host.containsKey("Type")) {
							String str_mode = (String) ht_host.get("Type");
							if(str_mode!=null) {
								ht_gpu_vm.put("Type", str_mode);
								if(str_mode.equalsIgnoreCase("shared") || str_mode.equalsIgnoreCase("vGPU") || str_mode.equalsIgnoreCase("virtual")) {
									mode = 1;
									grid = 1;
								} else if(str_mode.equalsIgnoreCase("passthrough") || str_mode.equalsIgnoreCase("direct")) {
									mode = 0;
									grid = 0;
								} else {
									mode = 2;
									grid = 2;
								}
							}
						} 
						if(ht_gpu!=null && ht_gpu.containsKey(key)) {
							ArrayList alVMs = (ArrayList)ht_gpu.get(key);
							if(alVMs!=null) {
								nVMs = alVMs.size();
								ht_gpu_vm.put("Vms", alVMs);
								if(mode==0) {
									passthroughVmList.addAll(alVMs);
									if(key.toLowerCase().indexOf("tesla")>-1) {
										teslaVmList.addAll(alVMs);
									}
								}
							}
						}
						
						if(key!=null && ht_gpu_vm!=null && ht_gpu_vm.size()>0) {
							this.ht_gpuVm.put(key, ht_gpu_vm);
						}
						measureList.set(25, new Double(nVMs));
						measureList.set(26, new Double(mode));
					}
					if(grid==1) {
						this.summaryHash.put(key, measureList);
					}
					addNewMeasure(key,measureList);
				}
			}
			// These replace this host's previous lists on every run that reaches here, including
			// with empty lists.
			com.eg.EgInstallInfo.vmsGPUWithTesla.put(this.reportingName, teslaVmList);
			com.eg.EgInstallInfo.vmsWithPassThroughGPU.put(this.reportingName, passthroughVmList);
			this.addSummaryDescriptor(this.summaryHash);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Accumulate sum of all the Vgpus hosted 
	 * on an individual GPU Devices
	 */
	private void addSummaryDescriptor(Hashtable measuresHash_Temp) {
		// Reset before the early return, so an empty input leaves no summary rows from a previous
		// run.
		this.summaryDescrHash = new Hashtable();
		try {
			if(measuresHash_Temp == null || measuresHash_Temp.size() == 0)
				return;
			if(isDebug)
				System.out.println(this.reportingName+"["+this.entity+"] hashValues =>"+measuresHash_Temp);
			Enumeration mainHashEnum = measuresHash_Temp.keys();
			Enumeration innerEnum = null;
			String key = "";
			String valueKey = "";
			ArrayList alValues = null;
			Double dValue = null;
			while(mainHashEnum.hasMoreElements()) {
				key = (String)mainHashEnum.nextElement();
				if(key == null || key.length() == 0)
					continue;
				alValues = (ArrayList)measuresHash_Temp.get(key);
				if(alValues == null || alValues.size() == 0)
					continue;
				// Add all the VM level metrics values into one
				StringTokenizer stTok = new StringTokenizer(key, ":");
				// Only keys with at least four colon-separated tokens are summarised, grouped by
				// the first token; for example, "A:B:C:D" adds to "A:Summary".
				if(stTok.countTokens()>= 4) {
					key = stTok.nextToken();
					if(key==null || key.length()==0) {
						continue;
					}
					if(this.summaryDescrHash!=null && this.summaryDescrHash.containsKey(key+":Summary")) {
						//Add The Values
						ArrayList gpuList = (ArrayList)this.summaryDescrHash.get(key+":Summary");
						if(gpuList == null || gpuList.size() == 0) {continue;}
						int valueSize = alValues.size();
						ArrayList al_temp = new ArrayList();
						for(int i=0;i<valueSize;i++) {
							Double dn_value = (Double) alValues.get(i);
							Double dn_ex = (Double) gpuList.get(i);
							double value = -5.0;
							// Merge rule: when both values are non-negative they are added (3 and
							// 4 give 7); when only one is non-negative it is kept (3 and -5 give
							// 3); when both are negative the result is -5. The loop reads gpuList
							// at the same index, so rows must have equal lengths.
							if(dn_value>=0 && dn_ex>=0) {
								value = dn_value+dn_ex;
							} else if(dn_value>=0 && dn_ex<0) {
								value = dn_value;
							} else if(dn_value<0 && dn_ex>=0) {
								value = dn_ex;
							}
							al_temp.add(new Double(value));
						}
						this.summaryDescrHash.put(key+":Summary", al_temp);
						double p_count = ((Double)this.countHash.get(key+":Summary")).doubleValue();
						p_count = p_count+1;
						this.countHash.put(key+":Summary", new Double(p_count));
					} else {
						// The first row's list is stored as is; later merges build a new list
						// instead of changing it.
						this.summaryDescrHash.put(key+":Summary", alValues);
						this.countHash.put(key+":Summary", new Double(1));
					}
				}
			} // End of main while loop
			innerEnum = this.summaryDescrHash.keys();
			if(isDebug)
				System.out.println(this.reportingName+" [EsxGPUStatsTest] summaryDescrHash--->"
						+summaryDescrHash);
			
			double dbl_mean_fb = -5;
			double dbl_mean_bar1 = -5;
			double dbl_mean_route1 = -5;
			
			
			double avg3 = -5;
			double avg0 = -5;
			double avg30 = -5;
			while(innerEnum.hasMoreElements()) {
				// each summary row starts from -5, not from the previous row's averages
				avg0 = avg3 = avg30 = dbl_mean_fb = dbl_mean_bar1 = dbl_mean_route1 = -5;
				valueKey = (String)innerEnum.nextElement();
				if(valueKey == null || valueKey.length() == 0)
					continue;
				alValues = (ArrayList)this.summaryDescrHash.get(valueKey);
				if(alValues == null || alValues.size() == 0)
					continue;
				Double dn_count = ((Double)this.countHash.get(valueKey));
				if(dn_count == 0) {
					continue;
				}
				// Slots 1, 2, 6 to 9, 20 and 25 keep their summed values. Slots 0, 3 and 27 to 30
				// are divided by the row count when positive, for example a sum of 120 over 3 rows
				// gives 40.
				Double dn_value25 = (Double)alValues.get(25);
				dValue = (Double)alValues.get(0);
				if(dValue>0) {
					avg0 = dValue/dn_count;
				}
				Double dn_value1 = (Double)alValues.get(1);
				Double dn_value2 = (Double)alValues.get(2);
				dValue = (Double)alValues.get(3);
				if(dValue>0) {
					avg3 = dValue/dn_count;
				}
				
				Double dn_value20 = (Double)alValues.get(20);
				Double dn_value6 = (Double)alValues.get(6);
				Double dn_value7 = (Double)alValues.get(7);
				Double dn_value8 = (Double)alValues.get(8);
				Double dn_value9 = (Double)alValues.get(9);
				
				// Slots 27 and 28 are read only when the summed rows have at least 29 values.
				if(alValues.size()>=29) {
					Double dmean_fb = (Double)alValues.get(27);
					if(dmean_fb>0) {
						dbl_mean_fb	= dmean_fb/dn_count;
					}
					Double dmean_bar1 = (Double)alValues.get(28);
					if(dmean_bar1>0) {
						dbl_mean_bar1 = dmean_bar1/dn_count;
					}
				}
				
				
				if(alValues.size()>=31) {
					Double dmean_route1 = (Double)alValues.get(29);
					if(dmean_route1 >0) {
						dbl_mean_route1	= dmean_route1/dn_count;
					}
					Double smem_aggregate = (Double)alValues.get(30);
					if(smem_aggregate >0) {
						avg30	= smem_aggregate/dn_count;
					}
				}
				
				// The output row keeps the 27-slot layout and puts -5 in every slot that is
				// neither summed nor averaged.
				ArrayList al = new ArrayList();
				al.add(new Double(avg0));
				al.add(dn_value1);
				al.add(dn_value2);
				al.add(new Double(avg3));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(dn_value6);
				al.add(dn_value7);
				al.add(dn_value8);
				al.add(dn_value9);
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(dn_value20);
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(new Double(-5));
				al.add(dn_value25);
				al.add(new Double(-5));
				// Appended slots follow the same measureCount thresholds as the per-GPU rows, so
				// summary rows have the same length as the rows they were merged from.
				if(this.measureCount>27) {
					al.add(new Double(dbl_mean_fb));
					al.add(new Double(dbl_mean_bar1));
				}
				if(this.measureCount>29) {
					al.add(new Double(dbl_mean_route1));
					al.add(new Double(avg30));
				}
				if(this.measureCount >= 32) {
					al.add(new Double(-5));
				}
				if(isDebug)
					System.out.println(this.reportingName+
							" [EsxGPUStatsTest] gridSummary--->"+valueKey+"  measureList-->"+al);
				addNewMeasure(valueKey, al);
			}
		} catch (Exception e) {
			// Failures here are written to the error file for the entity, whereas computeMeasures
			// only prints its stack trace.
			String eStr = EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile(this.entity, "Error", eStr);
		}
	}
	
	/**
	 * Runs a single collection pass with the command-line arguments as the test parameters.
	 */
	public static void main(String[] args) {
		NutAhvGPUTest nagv = new NutAhvGPUTest(args);
		nagv.computeMeasures(new Hashtable());
	}

	
}
