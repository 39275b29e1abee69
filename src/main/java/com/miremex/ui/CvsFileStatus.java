/*
 * Lists CVS working-file states, each constant overriding getDisplayName to give its label for
 * display.
 */
package com.miremex.ui;

public enum CvsFileStatus {
    up_to_date {

        public String getDisplayName() {
            return "Up-to-date";
        }
    },
    locally_modifyed {

        public String getDisplayName() {
            return "Locally Modified";
        }
    },
    needs_checkout {

        public String getDisplayName() {
            return "Needs Checkout";
        }
    },
    locally_added {

        public String getDisplayName() {
            return "Locally Added";
        }
    },
    locally_removed {

        public String getDisplayName() {
            return "Locally Removed";
        }
    },
    needs_patch {

        public String getDisplayName() {
            return "Needs Patch";
        }
    },
    needs_merge {

        public String getDisplayName() {
            return "Needs Merge";
        }
    },
    file_has_conflicts_on_merge {

        public String getDisplayName() {
            return "File had conflicts on merge";
        }
    },
    unknown {

        public String getDisplayName() {
            return "Unknown";
        }
    };

    /**
     * Each constant must supply its own body, so a new constant without one will not compile;
     * callers showing a status should use this, not name().
     */
    public abstract String getDisplayName();
}
