package com.anchorfree.hydrasdk.fireshield;

import android.content.Context;

import com.google.gson.TypeAdapterFactory;
import com.anchorfree.hydrasdk.dns.DnsRule;
import com.anchorfree.hydrasdk.dns.RuleAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The domains that belong to a category, given as a list or as a file of one domain a line.
 */
public class FireshieldCategoryRule implements RuleAdapterFactory.FileRule {
    public static final TypeAdapterFactory serializer = new RuleAdapterFactory<>(FireshieldCategoryRule.class);

    private final String category;
    private final List<String> domains;
    private final String file;

    public FireshieldCategoryRule(String category, List<String> domains, String file) {
        this.category = category;
        this.domains = domains;
        this.file = file;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The rule's domain file: the given one, or the domain list written to a file in cacheDir.
     */
    public File getFile(Context context, File cacheDir) {
        // Uses DnsRule's file writing: a given file wins; otherwise the domains go to a new file
        // in cacheDir. Null when the write fails.
        return DnsRule.domainsFile(file, domains, cacheDir);
    }

    @Override
    public FireshieldCategoryRule withFile() throws IOException {
        // Same as DnsRule.withFile: the copy written out holds only the path of a temp-directory
        // file.
        return file != null ? this : new FireshieldCategoryRule(category, null, DnsRule.domainsFile(null, domains, null).getAbsolutePath());
    }

    public static class Builder {
        public static FireshieldCategoryRule fromDomains(String category, List<String> domains) {
            // No file is given, so serializing this rule writes its domains to a new temp file.
            return new FireshieldCategoryRule(category, domains, null);
        }
    }
}
