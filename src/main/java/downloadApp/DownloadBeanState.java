/*
 * Holds the persisted fields of one download and converts them to and from one line of text. The
 * text form has five fields in a fixed order (url, name, size, downloaded, status), each written
 * as key<>value and joined with @@@. The parsing constructor checks the field count and each key,
 * ignoring key case, and parses the three numbers.
 */
package downloadApp;

public class DownloadBeanState {

    private String originalUrl;
    private String name;
    private long size;
    private long downloaded;
    private int status;

    public DownloadBeanState(String orgUrl, String name, long size, long downloaded, int status) {
        originalUrl = orgUrl;
        this.name = name;
        this.size = size;
        this.downloaded = downloaded;
        this.status = status;
    }

    public DownloadBeanState(String serialisedState) throws Exception {
        String []state = serialisedState.split("@@@");
        if(state.length != 5){
            throw new Exception("DownloadBeanState: incorrect state!");
        }
        String []param1 = state[0].split("<>");
        if(!(param1[0].equalsIgnoreCase("url"))){
            throw new Exception("DownloadBeanState: incorrect parameter url!");
        }
        originalUrl = param1[1];
        
        param1 = state[1].split("<>");
        if(!(param1[0].equalsIgnoreCase("name"))){
            throw new Exception("DownloadBeanState: incorrect parameter name!");
        }
        name = param1[1];
        
        param1 = state[2].split("<>");
        if(!(param1[0].equalsIgnoreCase("size"))){
            throw new Exception("DownloadBeanState: incorrect parameter size!");
        }
        size = Long.parseLong(param1[1]);
        
        param1 = state[3].split("<>");
        if(!(param1[0].equalsIgnoreCase("downloaded"))){
            throw new Exception("DownloadBeanState: incorrect parameter downloaded!");
        }
        downloaded = Long.parseLong(param1[1]);
        
        
        param1 = state[4].split("<>");
        if(!(param1[0].equalsIgnoreCase("status"))){
            throw new Exception("DownloadBeanState: incorrect parameter status!");
        }
        status = Integer.parseInt(param1[1]);
        
    }

    /**
     * Inverse of the parsing constructor: writes the same five keys in the same order, with each
     * value appended as it is.
     */
    public String getBeanStateAsString() {
        StringBuilder builder = new StringBuilder();
        builder.append("url<>").append(originalUrl).append("@@@");
        builder.append("name<>").append(name).append("@@@");
        builder.append("size<>").append(size).append("@@@");
        builder.append("downloaded<>").append(downloaded).append("@@@");
        builder.append("status<>").append(status);
        return builder.toString();
    }
    
    

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String orgUrl) {
        originalUrl = orgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
