package com.xj.miremex.internal.wizards.svn.handlers;

import com.miremex.ui.SvnNamedUrl;

import java.util.ArrayList;
import java.util.List;

import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.wc.ISVNInfoHandler;
import org.tmatesoft.svn.core.wc.SVNInfo;

/**
 * Collects the entries reported by an info request of depth IMMEDIATES. The first entry is the
 * location asked for; the others are its children.
 */
public class InfoHandler implements ISVNInfoHandler {

    private SVNInfo location;
    private final List<SVNInfo> children = new ArrayList<SVNInfo>();

    @Override
    public void handleInfo(SVNInfo info) {
        if (location == null) {
            location = info;
        } else {
            children.add(info);
        }
    }

    /**
     * The children of the location, each named by the last segment of its URL.
     */
    public List<SvnNamedUrl> getLocations() {
        List<SvnNamedUrl> locations = new ArrayList<SvnNamedUrl>();
        for (SVNInfo info : children) {
            locations.add(new SvnNamedUrl(info.getURL(), SVNPathUtil.tail(info.getURL().getPath())));
        }
        return locations;
    }

    /**
     * Whether a model file (.alp) is among the children of the location.
     */
    public boolean hasAlp() {
        for (SVNInfo info : children) {
            if (info.getKind() == SVNNodeKind.FILE && info.getURL().getPath().toLowerCase().endsWith(".alp")) {
                return true;
            }
        }
        return false;
    }
}
