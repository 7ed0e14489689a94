# Unpacks the support AARs that Maven copied to target/aars: their classes join target/classes,
# their res/ joins the app's, and Debian's aapt makes R.java and the resource APK from them all.
set -e
cd target
res=() packages=
for aar in aars/*.aar; do
	dir=${aar%.aar}
	unzip -qo "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M ../src/main/AndroidManifest.xml \
	-S ../src/main/res "${res[@]}" -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	-J generated-sources/r -F resources.apk
