/**
 * Points RecordStorage's shared index and data store names at "i_" and "s_" plus this prefix
 * whenever updateKeys runs.
 */
public final class PrefKeys
{
    public String prefix;
    
    public PrefKeys(String prefix)
    {
        this.prefix = prefix;
    }
    
    public final void updateKeys()
    {
        RecordStorage.indexStoreName = "i_" + this.prefix;
        RecordStorage.dataStoreName = "s_" + this.prefix;
    }
}
