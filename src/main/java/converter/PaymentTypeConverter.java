/*
 * Translates digit payment-type codes to labels and back, using a two-way map built once in the
 * constructor. The same labels are exposed as a Swing combo box model.
 */
package converter;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public class PaymentTypeConverter extends BaseConverter {
	BidiMap map = new DualHashBidiMap();
	public PaymentTypeConverter() {
		
		map.put('1',"Check");
		map.put('2',"Cash");
		map.put('3',"Cash Deposit");
		map.put('4',"Debit to Account");
		map.put('5',"Online");
		map.put('6',"Deposit");
		map.put('7',"Bounced Check");
	}
	
	public Object convertForward(Object arg) {
		if(arg == null || arg.toString().trim().isEmpty())
			return null;
		// Only the first character counts, so "12" gives "Check". Blank input returns null before
		// charAt could fail.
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
		// The key comes back as a Character, for example '7' for "Bounced Check".
		return result.toString().charAt(0);
	}
	
	@Override
	public ComboBoxModel getModel() {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// Each call builds a new model whose order follows the hash map's ordering.
		Object[] values = map.values().toArray();
		for(int i = 0; i< values.length; i++)
			model.addElement(values[i].toString());
		return model;
	}
}
