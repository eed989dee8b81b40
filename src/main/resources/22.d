null
白虎岭山路崎岖，妖气弥漫，石块挡在路中。
story_demon.png
白骨精：唐僧肉就在眼前，嘻嘻……
