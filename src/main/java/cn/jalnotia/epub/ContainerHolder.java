package cn.jalnotia.epub;

import java.util.HashMap;
import java.util.Map;

import org.readium.sdk.android.Container;

/**
 * Keeps the opened books of this process by Container.getNativePtr(), so the reader's other
 * screens can reach the same container from the id in their intent.
 */
public class ContainerHolder {
    private static final ContainerHolder INSTANCE = new ContainerHolder();

    private final Map<Long, Container> mContainers = new HashMap<Long, Container>();

    private ContainerHolder() {
    }

    public static ContainerHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void put(long nativePtr, Container container) {
        mContainers.put(nativePtr, container);
    }

    /**
     * Null for an id that was never put.
     */
    public synchronized Container get(long nativePtr) {
        return mContainers.get(nativePtr);
    }

    public synchronized void remove(long nativePtr) {
        mContainers.remove(nativePtr);
    }
}
