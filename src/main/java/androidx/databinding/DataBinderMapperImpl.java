package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name; the data-binding compiler would generate it. It
 * hands every lookup to the app's own mapper, which knows the app's bound layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.example.care24.bridge.DataBinderMapperImpl());
    }
}
