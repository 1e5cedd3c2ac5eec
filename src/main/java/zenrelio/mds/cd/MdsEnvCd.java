package zenrelio.mds.cd;

import zenrelio.mds.InvUtil;
import zenrelio.mds.MdsEnv;
import zenrelio.mds.Microcode;

public class MdsEnvCd extends MdsEnv {

    /**
     * On the CD the binary is addressed by a "copy:" URL built from the microcode name. The fileName
     * argument of the other overload has no effect.
     */
    public String getBinUrl ( Microcode mc ) {
        // on CD it's always right here.
        return "copy:" + mc.getName(); 
    }   
    
    
    public String getBinUrl ( Microcode mc, String fileName ) {
        return "copy:" + mc.getName();
    }   

    public String getReadmeUrl ( Microcode mc ) {
        String readme = mc.get ( "README" );

        // A README that is already a URL is returned unchanged. Otherwise it is resolved under the
        // file: URL of the microcode's directory on the CD.
        if ( isURL ( readme ) ) return readme;

        String urlhead = getUrlHead (mc);
        String rm = MdsEnv.locCatPaths ( urlhead, readme, '/' );
        return rm;
    }
    
    /**
     * Result is "file:" joined with CDHOME and the microcode's CD path, all joined with '/'.
     */
    private String getUrlHead ( Microcode mc ) {
        String urlhead = "file:";
        urlhead = MdsEnv.locCatPaths (urlhead, 
                     MdsEnv.locCatPaths (InvUtil.getProperty("CDHOME"), Common.getCDpath(mc), '/'), '/');                                 
        return urlhead;
    }
    

}
