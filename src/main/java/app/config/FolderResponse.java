/*
 * Holds a result code and result text together with a list of folders, each an id and name pair.
 * addFolder drops null entries, and getAllFolderId turns the list into id strings.
 */
package app.config;

import java.util.ArrayList;

public class FolderResponse {
    private String resultCode;
    private String resultCdata;
    private ArrayList<Folder> folders = new ArrayList<Folder>();

    public void addFolder(Folder item) {
        if(item != null) {
            folders.add(item);
        }
    }

    /**
     * Builds a new list on each call, skipping null folders and writing an empty string for a null
     * id. Because each id is inserted at the front, the order is reversed: folders A, B, C give
     * ids C, B, A.
     */
    public ArrayList<String> getAllFolderId() {
        ArrayList<String> ids = new ArrayList<String>();

        for(Folder folder : folders) {
            if(folder == null) {
                continue;
            }

            String id = folder.getId();
            if(id == null) {
                id = "";
            }

            ids.add(0,id);
        }
        return ids;
    }

    /**
     * Returns the live list, so entries added through it bypass addFolder's null check;
     * getAllFolderId still skips nulls.
     */
    public ArrayList<Folder> getFolders() {
        return folders;
    }

    public String getResultCdata() {
        return resultCdata;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCdata(String resultCdata) {
        this.resultCdata = resultCdata;
    }

    public void setResultCode(String code) {
        this.resultCode = code;
    }

    static public class Folder {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
