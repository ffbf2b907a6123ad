package unnamed;

/*
* The install information under the name that the files of this package use.
*/
public class EgInstallInfo extends com.eg.EgInstallInfo
{
}
