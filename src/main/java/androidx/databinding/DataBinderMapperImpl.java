/*
 * Root mapper of the app's data binding: it only registers mappers, and lookups go through
 * MergedDataBinderMapper.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil creates (the data-binding compiler generates it for each app; no
 * artifact holds it). It merges the app's mapper and the ads SDK's; MergedDataBinderMapper adds
 * the mappers each of them depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private constructor; the whisper mapper is added before the ads mapper.
     */
    DataBinderMapperImpl() {
        addMapper(new sh.whisper.DataBinderMapperImpl());
        addMapper(new ai.brireno.medialabads2.DataBinderMapperImpl());
    }
}
