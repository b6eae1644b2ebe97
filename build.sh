java -cp "$1" org.apache.ivy.Main -warn -retrieve 'target/l/[organisation][module].[ext]'
cd target
mkdir -p r/values g
for a in l/*.aar; do unzip -qo $a -d ${a%.aar}; done
for j in l/*.jar l/*/classes.jar l/*/libs/*.jar; do unzip -qo $j -d classes; done
sed -i '/:lStar/d;s/<id /<item type="id" /' l/*/res/values/values.xml
awk 'BEGIN{print "<resources>"} /class/{t=$5} t~/^st/&&/int/{if(t=="style")gsub("_",".",$4);print "<public type=\""t"\" name=\""$4"\" id=\""$6+0"\"/>"} END{print "</resources>"}' ../src/main/java/com/example/R.java >r/values/public.xml
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res -S r $(printf ' -S %s' l/*/res) -F app.apk -J g --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' l/*/AndroidManifest.xml | paste -sd:) &&
javac -d classes $(find g/androidx -name R.java)
