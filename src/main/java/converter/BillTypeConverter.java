/*
 * Maps one-character bill-type codes to display labels and back through a two-way map filled once
 * by the constructor. The same labels are listed in a Swing combo box model.
 */
package converter;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public class BillTypeConverter extends BaseConverter {
	BidiMap map = new DualHashBidiMap();
	public BillTypeConverter() {
		
		map.put('A',"Alfresco");
		map.put('R',"Rent");
		map.put('W',"Water");
		map.put('E',"Electricity");
		map.put('O',"Others");
		map.put('C',"Cusa");
		map.put('D',"Advance");
		map.put('X', "Expense");
		map.put('B', "Bounced");
	}
	
	public Object convertForward(Object arg) {
		if(arg == null || arg.toString().trim().isEmpty())
			return null;
		// Only the first character is looked up, so "R" and "Rent" both give "Rent". The char
		// becomes a Character, matching the keys above.
		Object result = map.get(arg.toString().charAt(0));
		if(result == null)
			return null;
		return result.toString();
	}
	
	public Object convertReverse(Object arg) {
		if(arg == null)
			return null;
		Object result = map.getKey(arg.toString());	
		if(result == null)
			return null;
		return result.toString().charAt(0);
	}
	
	@Override
	public ComboBoxModel getModel() {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// The labels come out in the hash map's own order, not in the order they were put in.
		Object[] values = map.values().toArray();
		for(int i = 0; i< values.length; i++)
			model.addElement(values[i].toString());
		return model;
	}
}
