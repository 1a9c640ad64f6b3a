// Replacement written for this app (pickerview's wheel model is not served): an item that names its own picker text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
