/*
 * Converts digit codes for rent escalation to labels and back through a two-way map. The map is
 * filled once in the constructor and also supplies the labels for a combo box.
 */
package converter;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public class EscalationTypeConverter extends BaseConverter {
	BidiMap map = new DualHashBidiMap();
	public EscalationTypeConverter() {
		
		map.put('1',"Yearly");
		map.put('2',"Upon Renewal");
		map.put('3',"3rd Year");
		map.put('4',"No escalation");
		map.put('5',"Fixed Date");
	}
	
	public Object convertForward(Object arg) {
		if(arg == null || arg.toString().trim().isEmpty())
			return null;
		// Takes only the first character, so "3x" maps to "3rd Year". A code with no entry gives
		// null.
		Object result = map.get(arg.toString().charAt(0));
		if(result == null)
			return null;
		return result.toString();
	}
	
	public Object convertReverse(Object arg) {
		if(arg == null)
			return null;
		// The label must match exactly, including case. For example, "Fixed Date" gives the
		// Character '5'.
		Object result = map.getKey(arg.toString());	
		if(result == null)
			return null;
		return result.toString().charAt(0);
	}
	
	@Override
	public ComboBoxModel getModel() {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		Object[] values = map.values().toArray();
		for(int i = 0; i< values.length; i++)
			model.addElement(values[i].toString());
		return model;
	}
}
