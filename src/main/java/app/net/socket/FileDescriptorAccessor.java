/*
 * Uses reflection to write an integer into the private descriptor field of one shared
 * FileDescriptor. Each construction overwrites that shared instance, so the last constructor call
 * decides its value.
 */
package app.net.socket;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

public class FileDescriptorAccessor {

    public static final FileDescriptor emptyDescriptor = new FileDescriptor();

    public static Field descriptorField;


    static {
        try {
            // If the field is absent, descriptorField stays null and the constructor throws
            // NullPointerException.
            descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
            descriptorField.setAccessible(true);
        } catch (NoSuchFieldException ignore) {
        }

    }

    public FileDescriptorAccessor(int i) {
        try {
            descriptorField.set(emptyDescriptor, i);
        } catch (IllegalAccessException ignored) {
        }
    }


}
