/*
 * Pairs a map from Short to Short with a list of Short entries.
 */
package model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CCD_CPR_T {

	public Map<Short,Short> matchnodes = new Hashtable<Short,Short>();
	public List<Short> nomatchnodes=new ArrayList<Short>();
	public CCD_CPR_T()
	{
		
	}

};
