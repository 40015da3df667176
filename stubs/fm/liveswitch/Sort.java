// Stands in for the commercial LiveSwitch SDK (not served): list sorting by a comparison delegate.
package fm.liveswitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Sort {
    public static <T> void quickSort(ArrayList<T> list, final IFunctionDelegate2<T, T, CompareResult> compare) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T left, T right) {
                return compare.invoke(left, right).ordinal() - 1;
            }
        });
    }
}
